/*
 * Declares no methods, so implementing it adds no obligations.
 */
package in.draroria.wearables.Interface;

public interface OnOptionClickListenerInterface {
}
