/*
 * Declares no request methods, so the Retrofit proxy built from it exposes no calls.
 */
package solrifen.RestBinance;

public interface RestApiBinance {

}
