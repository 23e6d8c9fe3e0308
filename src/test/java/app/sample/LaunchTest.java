package app.sample;

import static org.junit.Assert.assertEquals;

import app.sample.activitys.SelectLanguageActivity;

import org.junit.Test;

public class LaunchTest extends PhoneTest {

    @Test
    public void newInstallStartsWithTheLanguageChoice() {
        assertEquals(SelectLanguageActivity.class, phone.launch().getClass());
    }
}
