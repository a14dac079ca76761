/*
 * Boots the Spring application, registering EnvironmentPreparedListener on the builder and turning
 * headless mode off so AWT classes can run.
 */
package de.u2d.vos.server;

import de.u2d.vos.server.infrastructure.EnvironmentPreparedListener;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

@SpringBootApplication
public class Application {


    public static void main(String[] args) {

        // The listener is added before run, so it receives the environment-prepared event during
        // startup.
        new SpringApplicationBuilder(Application.class).listeners(new EnvironmentPreparedListener())
            .headless(false).run(args);
    }

}
