/*
 * Feeds accelerometer readings straight into OrientationDetector and StabilityDetector and records
 * what their listeners hear. The detectors read the wall clock, so each sample first sleeps past
 * the rate limit, and every test takes real seconds. Each test states the exact order of listener
 * calls that a short run of x, y, z readings in m/s² must produce.
 */
package com.ixsatra.search.camera;

import static org.junit.Assert.assertEquals;

import com.ixsatra.search.camera.sensor.OrientationDetector;
import com.ixsatra.search.camera.sensor.SensorDataListener;
import com.ixsatra.search.camera.sensor.SensorHub;
import com.ixsatra.search.camera.sensor.StabilityDetector;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The accelerometer detectors SensorHub feeds; they go by the wall clock. */
public class SensorRulesTest {

    /** One sample past each detector's own rate limit. */
    private static void sample(SensorDataListener detector, float x, float y, float z) throws InterruptedException {
        Thread.sleep(510);
        detector.onSensorData(x, y, z);
    }

    @Test
    public void orientationTellsFlatnessAndSnapsTiltsToTheirQuarter() throws InterruptedException {
        List<String> calls = new ArrayList<>();
        OrientationDetector detector = new OrientationDetector();
        detector.setOrientationListener(new SensorHub.OrientationListener() {
            @Override
            public void onOrientationChanged(int fromDegrees, int targetDegrees) {
                calls.add(fromDegrees + ">" + targetDegrees);
            }

            @Override
            public void onFlatChanged(boolean nowFlat) {
                calls.add("flat=" + nowFlat);
            }
        });
        // Gravity almost fully on z means the device is lying flat.
        sample(detector, 0f, 0.5f, 9.8f);
        // Upright with a slight left tilt is still portrait; further left is landscape.
        sample(detector, -0.5f, 9.8f, 0.5f);
        // Equal x and y parts put gravity halfway between upright and landscape; the expected list
        // shows this being reported as a turn from 0 to -90.
        sample(detector, -7f, 7f, 0f);
        assertEquals(Arrays.asList("flat=true", "flat=false", "0>-90", "flat=false"), calls);
    }

    @Test
    public void stabilityTellsAMoveAndThenStillness() throws InterruptedException {
        List<Boolean> changes = new ArrayList<>();
        StabilityDetector detector = new StabilityDetector();
        detector.setStableListener(changes::add);
        // Three equal upright readings, and the listener must hear true and then false, in that
        // order.
        sample(detector, 0f, 9.8f, 0f);
        sample(detector, 0f, 9.8f, 0f);
        sample(detector, 0f, 9.8f, 0f);
        assertEquals(Arrays.asList(true, false), changes);
    }
}
