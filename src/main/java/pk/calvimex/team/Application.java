/*
 * Application subclass whose startup adds nothing beyond the platform default.
 */
package pk.calvimex.team;

public class Application extends android.app.Application {

	@Override 
	public void onCreate() {
		super.onCreate();
	}
}
