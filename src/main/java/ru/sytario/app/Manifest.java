/*
 * Holds a custom permission name as a string constant inside a nested permission class.
 */
package ru.sytario.app;

public final class Manifest {
  public static final class permission {
    /**
     * <p>Value: "ru.sytario.tvigleapp.permission.C2D_MESSAGE"</p>
     */
    public static final String C2D_MESSAGE = "ru.sytario.tvigleapp.permission.C2D_MESSAGE";
  }
}
