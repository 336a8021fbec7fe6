// Stand-in for ObjectBox 1.x (io.objectbox.converter.PropertyConverter): turns a field value into a stored value and back.
package io.objectbox.converter;

public interface PropertyConverter<P, D> {
    P convertToEntityProperty(D databaseValue);

    D convertToDatabaseValue(P entityProperty);
}
