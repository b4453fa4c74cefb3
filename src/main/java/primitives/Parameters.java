package primitives;

/** What a key is for, without the key material. */
public abstract class Parameters {
    /** True when keys with these parameters carry an id in their output prefix. */
    public abstract boolean hasIdRequirement();
}
