package w6;

/** A blocking block run by the interruptible body (t_2 kind 7); its result is not used. */
public interface e0_2 {
    Object a();
}
