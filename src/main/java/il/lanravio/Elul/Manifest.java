/*
 * Holds the name of this app's C2D_MESSAGE permission as a constant.
 */
package il.lanravio.Elul;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "il.lanravio.Elul.permission.C2D_MESSAGE";
  }
}
