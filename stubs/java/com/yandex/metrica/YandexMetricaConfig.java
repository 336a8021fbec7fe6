// Stand-in for Yandex AppMetrica's com.yandex.metrica.YandexMetricaConfig. The served mobmetricalib
// refuses the first commit's placeholder key at build() ("Invalid ApiKey"), so this plain one takes
// any key: newConfigBuilder(key).withAppVersion(v).build(), as Main calls it.
package com.yandex.metrica;

public final class YandexMetricaConfig {

    final String apiKey;
    final String appVersion;

    private YandexMetricaConfig(Builder builder) {
        apiKey = builder.apiKey;
        appVersion = builder.appVersion;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static final class Builder {

        private final String apiKey;
        private String appVersion;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(this);
        }
    }
}
