package net.minecraft;

/**
 * Stand-in for the game's explosion (the game can't be had here): its centre, the entity that
 * caused it and its power.
 */
public class class_1927 {
    private final class_1297 source;
    private final double x;
    private final double y;
    private final double z;
    private float power;

    /**
     * @param source the entity that caused the explosion, or null
     */
    public class_1927(class_1297 source, double x, double y, double z, float power) {
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
    }

    public class_1297 getSource() {
        return source;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getPower() {
        return power;
    }

    public void setPower(float power) {
        this.power = power;
    }
}
