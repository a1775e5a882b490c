/*
 * Reads the run mode from the first argument and a debug flag from the second into static fields
 * before Spring starts, because the configuration beans read them while the context is built.
 */
package com.calbedor.livedata;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;

@SpringBootApplication
@EnableAsync
public class MainApplication {
    //命令行执行参数 空:静默退出 
    //1:直播心跳ES数据 2:弹幕消息
    public static String COMMOND_PARAMETER = "";

    public static void main(String[] args) {
        if (args != null && args.length > 0) {
            MainApplication.COMMOND_PARAMETER = args[0];
        }

        // With no arguments the mode stays empty, so the program ends here without starting
        // Spring.
        if ("".equals(MainApplication.COMMOND_PARAMETER)) {
            return;//静默退出
        }

        // Only the exact lowercase word debug in second place turns debug printing on; for
        // example, arguments 2 debug select mode 2 with debug output.
        if (args != null && args.length >= 2 && "debug".equals(args[1])) {
            Config.isDebug = true;
        }

        if (Config.isDebug) {
            System.out.println("当前执行类型:" + MainApplication.COMMOND_PARAMETER);
            System.out.println("主线程:" + Thread.currentThread().getName());
        }

        SpringApplication.run(MainApplication.class, args);
    }
}
