package ru.sytario.playerlib.utils;

import java.util.Observable;

/**
 * Observable for the data classes and the image loaders. They call notifyObservers without
 * setChanged, so every call here marks the change first and always reaches the observers.
 */
public class Dispatcher extends Observable {

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
