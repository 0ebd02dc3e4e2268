/*
 * Country model with no fields or methods, so its instances carry no data.
 */
package in.draroria.wearables.models;

public class CountryModel {
}
