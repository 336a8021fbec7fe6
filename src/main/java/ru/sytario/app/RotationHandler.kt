/*
 * Turns rotation-vector sensor readings into two tilt angles that are passed to the callback.
 * register() looks up the default rotation-vector sensor and subscribes, calling destroy() first
 * so repeated calls don't stack listeners. Each event becomes a rotation matrix, which is remapped
 * so device Y maps to world Z and then read as orientation angles. Pitch and roll are scaled by
 * FROM_RADS_TO_DEGS before they reach the callback.
 */
package ru.sytario.app

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.support.v7.app.AppCompatActivity

/**
 * Обрабатывает наклоны устройства через SensorManager.
 */
class RotationHandler(activity: AppCompatActivity, private var callback: (Float, Float) -> Unit) : SensorEventListener {
    private lateinit var sensorManager: SensorManager
    private var rotationSensor: Sensor? = null
    /**
     * registerListener takes this sampling period in microseconds.
     */
    private val SENSOR_DELAY = 500 * 1000 // 500ms
    /**
     * The negative factor also flips the sign; for example, a pitch of 0.5 rad reaches the
     * callback as -28.5.
     */
    private val FROM_RADS_TO_DEGS = -57

    init {
        try {
            sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        } catch (e: Exception) {
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // Ignores events that come before register, after destroy, or from another sensor.
        if (rotationSensor == null || event?.sensor != rotationSensor) {
            return
        }
        // Only the first four rotation-vector components are passed on when the event carries
        // more.
        if (event!!.values.size > 4) {
            val truncatedRotationVector = FloatArray(4)
            System.arraycopy(event.values, 0, truncatedRotationVector, 0, 4)
            update(truncatedRotationVector)
        } else {
            update(event.values)
        }
    }


    fun update(vectors: FloatArray) {
        val rotationMatrix = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(rotationMatrix, vectors)

        val worldAxisForDeviceAxisX: Int = SensorManager.AXIS_X
        val worldAxisForDeviceAxisY = SensorManager.AXIS_Z

        // Remap the matrix: device X to world X, device Y to world Z.
        val adjustedRotationMatrix = FloatArray(9)
        SensorManager.remapCoordinateSystem(rotationMatrix, worldAxisForDeviceAxisX, worldAxisForDeviceAxisY, adjustedRotationMatrix)

        val orientation = FloatArray(3)
        SensorManager.getOrientation(adjustedRotationMatrix, orientation)
        // getOrientation puts pitch in index 1 and roll in index 2; the azimuth at index 0 is
        // dropped.
        callback(orientation[1] * FROM_RADS_TO_DEGS, orientation[2] * FROM_RADS_TO_DEGS)
    }
    fun destroy() {
        sensorManager.unregisterListener(this, rotationSensor)
        rotationSensor = null
    }

    fun register() {
        if (rotationSensor != null)
            destroy()
        // Null on devices without this sensor; then nothing is registered and the callback never
        // fires.
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        if (rotationSensor != null)
            sensorManager.registerListener(this, rotationSensor, SENSOR_DELAY)
    }
}
