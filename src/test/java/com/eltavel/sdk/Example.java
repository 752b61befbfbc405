/*
 * Command-line caller that starts the application, binds a mock request carrying the tenant header
 * so CommonRequest can read it, then calls one service method by name with a JSON argument and
 * prints the outcome as JSON.
 */
package com.eltavel.sdk;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 调用方示例：参数为 TENANT SERVICE.METHOD JSON，如 T001 FPrinterService.takePrintSn '{"type":"2"}'，
 * 以租户请求头调用该服务方法，打印返回的 JSON
 */
public class Example {
    public static void main(String[] args) throws Throwable {
        ConfigurableApplicationContext context = SpringApplication.run(SdkApplication.class, "--spring.main.banner-mode=off", "--logging.level.root=warn");
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("tenant", args[0]);
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        String[] call = args[1].split("\\.");
        Class<?> service = Class.forName("com.eltavel.sdk.service." + call[0]);
        // Takes the first public method with that name, so overloads are not told apart, and the
        // method must take one parameter.
        Method method = Arrays.stream(service.getMethods()).filter(m -> m.getName().equals(call[1])).findFirst().orElseThrow();
        Object argument = JSON.parseObject(args[2], method.getParameterTypes()[0]);
        try {
            Object result = method.invoke(context.getBean(service), argument);
            // Void methods return null, so the argument is printed instead; this shows values the
            // call filled in, such as the printSn set by takePrintSn.
            System.out.println(JSON.toJSONString(result == null ? argument : result));
        } catch (InvocationTargetException e) {
            // Rethrows the service's own exception instead of the reflection wrapper.
            throw e.getCause();
        } finally {
            context.close();
        }
    }
}
