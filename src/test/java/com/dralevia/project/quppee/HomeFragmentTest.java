package com.dralevia.project.quppee;

import com.dralevia.project.quppee.activity.MainActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

public class HomeFragmentTest extends JobTestBase {

    @Test
    public void explore() throws Exception {
        signedInUser("100000000000001");
        final MainActivity main = startMain();
        waitForScreenText(main, "Campaigns");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen(main).contains("Bangkok Food Week");
            }
        });
        System.out.println("SCREEN\n" + screen(main));
        System.out.println("DIALOG\n" + dialogText());
    }
}
