/*
 * Derives walking distance, time and calories from a step count, using a fixed 0.6 m step length,
 * and checks whether the device has a step-counter sensor.
 */
package com.evsanix.xclxx.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class StepUtils {

    /**
     * 读取计步硬件
     */
    public static int getStepCounter(Context context) {
        // Reports whether a step counter exists, 1 if it does and 0 if not; it reads no step
        // count.
        SensorManager sensorManage = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManage.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        return sensor == null ? 0 : 1;
    }

    /**
     * 获取距离
     */
    public static String getDistanceByStep(long step) {
        // Metres are step × 0.6, shown in kilometres to two decimals, so 1000 steps gives 0.60.
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.2f", step * step_lenth / 1000f);
    }


    /**
     * 获取时间
     */
    public static String getTimeByStep(long step) {
        // Assumes 1.5 steps per second; the cast truncates the seconds before they are scaled to
        // milliseconds. For example, 301 steps gives 200 s, passed on as 200000 ms.
        int allSecond = (int) (step / 1.5) * 1000;
        return HelperUtils.stringForTime(allSecond);
    }

    /**
     * 获取卡路里
     */
    public static String getCalorieByStep(long step) {
        // For 1000 steps: 600 m × 60 × 1.036 / 1000 = 37.296, shown as 37.3.
        return String.format("%.1f", step * step_lenth * Calorie_Coefficient * Weight_Coefficient / 1000);
    }

    private static final float Calorie_Coefficient = 60;//卡路里系数
    private static final float Weight_Coefficient = 1.036f;//体重系数

    private static final float step_lenth = 0.6f;//默认步长
}
