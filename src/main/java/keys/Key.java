package keys;

/** A key object: its type carries the algorithm, its fields the material and parameters. */
public interface Key {
}
