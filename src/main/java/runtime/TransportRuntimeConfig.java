package runtime;

/** Settings of a transport runtime. */
public final class TransportRuntimeConfig {
}
