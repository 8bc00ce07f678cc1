package in.callaro.omg.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FragmentEnumTest {

    @Test
    public void namesTheScreensByTheirLabels() {
        assertEquals("Sign In", FragmentEnum.SIGNIN.toString());
        assertEquals("Settings", FragmentEnum.SETTINGS.toString());
    }
}
