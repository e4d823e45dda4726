package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's default attribute container (the game can't be had here): the base
 * value of each attribute, by the attribute's name.
 */
public class class_5132 {
    private final Map<String, Double> baseValues;

    private class_5132(Map<String, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    /**
     * @throws IllegalArgumentException if the container has no such attribute
     */
    public double getBaseValue(String attribute) {
        Double value = baseValues.get(attribute);
        if (value == null) {
            throw new IllegalArgumentException("No attribute " + attribute);
        }
        return value;
    }

    /**
     * Stand-in for the game's builder of a default attribute container: it collects base values
     * by attribute name.
     */
    public static class class_5133 {
        private final Map<String, Double> baseValues = new HashMap<>();

        public class_5133 add(String attribute, double baseValue) {
            baseValues.put(attribute, baseValue);
            return this;
        }

        public class_5132 build() {
            return new class_5132(baseValues);
        }
    }
}
