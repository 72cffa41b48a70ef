/*
 * Builds a fixed RenreRoIndex for testing. The category is always MQ100_IIL and only the service
 * code comes from the caller. The extension and wireless network fields are set to constant
 * values.
 */
package newzealand.calmevia.ui.renreRoIndexUtil;

import com.calmevia.entity.RenreRoIndex;

/**
 * Desc: The index of RenreRo
 */
public class RenreRoIndexUtil {

    public static final String MQ100_IIL = "MQ100-IIL";
    public static final String MQ100_IIN = "MQ100-IIN";
    public static final String SOFT = "SOFT";

    /**
     * 确定了的离线的笔的硬件扩展信息(无线)
     */
    public RenreRoIndex getTestRenreRoWifiIndex(String service_code){
        RenreRoIndex index = new RenreRoIndex();
        index.setCode_category(MQ100_IIL);
        index.setService_code(service_code);
        index.setExtension("");
        index.setWifiName("Example_AP");
        index.setWifiSecret("YOUR_WIFI_PASSWORD");

        return index;
    }
}
