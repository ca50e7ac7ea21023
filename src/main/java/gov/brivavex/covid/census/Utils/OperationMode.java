/*
 * Lazily created process-wide holder for the current mode string, phase string and a synchronize
 * flag. Mode and phase read null until they are set, and the flag starts false.
 */
package gov.brivavex.covid.census.Utils;

public class OperationMode {
    private static OperationMode instance = null;
    private String mode;
    private String phase;
    /**
     * Starts false, so isSynchronize is false until setSynchronize(true) is called.
     */
    private boolean isSynchronize = false;

    private OperationMode() {
    }

    /**
     * Creates the shared object on the first call and returns it on every later call.
     */
    public static OperationMode getInstance() {
        if (instance == null) {
            instance = new OperationMode();
        }
        return instance;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public String getPhase() {
        return phase;
    }

    public void setSynchronize(boolean synchronize){
        isSynchronize = synchronize;
    }

    public boolean isSynchronize(){
        return isSynchronize;
    }
}
