/*
 * Bundles what one crash consumer needs: a name, the application context, a required reporter, and
 * an optional strategy and environment. It can only be built through Builder. Builder requires a
 * reporter, and requires a non-empty name when DefaultStrategy is used, because that strategy
 * names its preferences file after the handler.
 */
package com.meituan.snare;

import android.content.Context;
import android.text.TextUtils;

public class ExceptionHandler {

    private String name;
    private Context context;
    private Strategy strategy;//错误收集策略
    private Reporter reporter;//错误如何上报
    private Environment environment;//收集哪些信息

    /**
     * Per-thread text passed between stages. DefaultStrategy writes a tag, the manager may append
     * handler names, and report copies the result into ReportData.
     */
    ThreadLocal<String> threadMessage = new ThreadLocal<>();

    private ExceptionHandler(Context context, String name, Strategy strategy, Environment environment, Reporter reporter) {
        this.name = name;
        this.strategy = strategy;
        this.environment = environment;
        this.reporter = reporter;
        this.context = context;
    }

    public String getName() {
        return name;
    }

    public Context getContext(){
        return context;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public static class Builder {

        private Context context;
        private Strategy strategy;
        private Reporter reporter;
        private Environment environment;
        private String name;

        public Builder(Context context, Reporter reporter) {
            // Only the application context of the given context is kept, and build hands that one
            // to the handler.
            this.context = context.getApplicationContext();
            this.reporter = reporter;
        }

        public Builder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public ExceptionHandler build() {
            if (reporter == null) {
                throw new RuntimeException("need set reporter!!!");
            }
            // Other strategies, or a null strategy, allow an empty or null name.
            if (strategy instanceof DefaultStrategy && TextUtils.isEmpty(name)) {
                throw new RuntimeException("DefaultStrategy need set name!!!");
            }
            return new ExceptionHandler(context, name, strategy, environment, reporter);
        }
    }

}
