package sessiondi;

/** A DI factory: the provider of one binding. */
public interface Factory extends Provider {
}
