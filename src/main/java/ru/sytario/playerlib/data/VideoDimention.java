/*
 * Declares the aspect-ratio query that VideoData implements.
 */
package ru.sytario.playerlib.data;

public interface VideoDimention {
    double getAspect();
}
