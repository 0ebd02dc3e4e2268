/*
 * One callback, refreshActivity, that an implementer supplies for other code to invoke.
 */
package in.draroria.wearables.Interface;

public interface ServiceInterface {
    void refreshActivity();
}
