/*
 * Holds process-wide SDK state in one instance, created on the first getInstance call. So far the
 * only state is a flag saying whether an introduction was requested. It starts false and changes
 * only through its setter.
 */
package it.norbero.callforwarding_sdk;

public class UCFManager {

    private static UCFManager instance = null;

    private boolean introductionRequested = false;

    public static UCFManager getInstance() {
        if (instance == null) {
            instance = new UCFManager();
        }
        return instance;
    }

    public boolean isIntroductionRequested() {
        return introductionRequested;
    }

    public void setIntroductionRequested(boolean introductionRequested) {
        this.introductionRequested = introductionRequested;
    }
}
