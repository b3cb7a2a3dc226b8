/*
 * Receives an asynchronous result; failures are dropped unless onFailure is overridden.
 */
package solrifen.BinanceLibraires;

@FunctionalInterface
public interface BinanceApiCallback<T> {

    void onResponse(T response);

    default void onFailure(Throwable f) {}
}
