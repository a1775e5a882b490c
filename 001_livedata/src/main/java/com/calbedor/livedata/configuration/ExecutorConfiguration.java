package com.calbedor.livedata.configuration;

import java.util.concurrent.Executor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * The executor that ReceiveMessageService's @Async("myExecutor") names. One thread, so messages are
 * still handled in queue order.
 */
@Configuration
public class ExecutorConfiguration {
    @Bean
    public Executor myExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(1);
        executor.setMaxPoolSize(1);
        executor.setThreadNamePrefix("myExecutor-");
        return executor;
    }
}
