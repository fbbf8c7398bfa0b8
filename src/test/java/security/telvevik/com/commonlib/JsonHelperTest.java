package security.telvevik.com.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The remote-config switches are read through JsonHelper; missing or broken config gives null. */
public class JsonHelperTest {

    @Test
    public void readsTheSwitchesOfValidConfig() {
        DefaultJson json = JsonHelper.getInstance().fromJson("{\"security_virus_native\":1}", DefaultJson.class);
        assertEquals(1, json.security_virus_native);
        assertEquals(0, json.security_virus_full);
    }

    @Test
    public void nullEmptyOrBadConfigGivesNull() {
        assertNull(JsonHelper.getInstance().fromJson(null, DefaultJson.class));
        assertNull(JsonHelper.getInstance().fromJson("", DefaultJson.class));
        assertNull(JsonHelper.getInstance().fromJson("{\"security_virus_native\":", DefaultJson.class));
        assertNull(JsonHelper.getInstance().fromJson("[1,2]", DefaultJson.class));
    }
}
