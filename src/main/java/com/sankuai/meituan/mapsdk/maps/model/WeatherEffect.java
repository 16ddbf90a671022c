package com.sankuai.meituan.mapsdk.maps.model;

/**
 * A weather effect the map draws over itself (heat, rain, snow, dust), of a type and intensity, above or
 * under the labels (level 2 or 1), at a z index, updated by the engine when asked; kept here for the
 * engine.
 */
public abstract class WeatherEffect {
    private boolean enabled = true;
    private boolean autoUpdate;
    private int level;
    private int zIndex;
    private int weatherType;

    public void setWeatherType(int weatherType) {
        this.weatherType = weatherType;
        enabled = true;
    }

    public int getWeatherType() {
        return weatherType;
    }

    public void setWeatherAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void disableWeather() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class HotEffect extends WeatherEffect {
        private float intensity;

        public void setWeatherIntensity(float intensity) {
            this.intensity = intensity;
        }
    }

    public static class RainEffect extends WeatherEffect {
    }

    public static class SnowEffect extends WeatherEffect {
    }

    public static class DustEffect extends WeatherEffect {
    }
}
