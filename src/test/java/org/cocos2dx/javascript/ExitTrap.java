package org.cocos2dx.javascript;

import java.security.Permission;

/**
 * Catches the game's System.exit so that a test can see it.
 */
@SuppressWarnings("removal")
public class ExitTrap {

    /**
     * A SecurityException, so it leaves System.exit the same way a refused exit check would, and
     * carries the status out to the catch below.
     */
    private static class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    /** The status that the action exits with; fails if it doesn't exit. */
    public static int exitStatusOf(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }

            // Every other permission is allowed, so only exiting is stopped while the action runs.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
        } catch (ExitCalled e) {
            return e.status;
        } finally {
            System.setSecurityManager(old);
        }
        // Reached only when the action returns without calling System.exit.
        throw new AssertionError("the game did not exit");
    }
}
