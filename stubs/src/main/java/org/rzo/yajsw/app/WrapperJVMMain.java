// Stand-in for the service wrapper's WrapperJVMMain (it ships only in the wrapper's own distribution,
// not in the yajsw jar on Maven Central). It keeps just the manager whose stop() ends the wrapped JVM.
package org.rzo.yajsw.app;

public class WrapperJVMMain {

	public static final Manager WRAPPER_MANAGER = new Manager();

	public static final class Manager {

		/**
		 * Ends this JVM with status 0, as the wrapper does when told to stop the application.
		 */
		public void stop() {
			System.exit(0);
		}
	}
}
