/*
 * Lazily built singleton that maps a language code and a menu item key to a web link. getInstance
 * creates the instance and fills a static table with six languages, each holding the same five
 * keys: about_us, about_anytrans, contact_us, faq and guide. GetLink falls back to the English
 * table for unknown languages and to the about_us link for unknown keys.
 */
package android.imobie.com.util;

import java.util.HashMap;

public class LinksConfig {
    private static LinksConfig instance = null;
    /**
     * Outer key is a two-letter language code and inner key a menu item; only InitConfig writes to
     * this table.
     */
    private static HashMap<String, HashMap<String, String>> links;
    private LinksConfig() {

    }


    /**
     * Must run before GetLink, which uses links without a null check. getInstance ensures this by
     * calling it when it first creates the instance.
     */
    private static void InitConfig() {
        links =new HashMap<String, HashMap<String, String>>();

        HashMap<String, String> enUrls=new HashMap<String, String>();

        enUrls.put("about_us","https://www.vendor.example/recovery/android-data-recovery.htm");
        enUrls.put("about_anytrans","https://www.vendor.example/manager/android-manager.htm?ref=apk");
        enUrls.put("contact_us","https://my.vendor.example/support/create_ticket.php");
        enUrls.put("faq","https://www.vendor.example/faq/recovery-for-android-faqs.htm");
        enUrls.put("guide","https://www.vendor.example/guide/recovery-for-android/get-started.htm");


        // "en" must stay present because GetLink uses it as the fallback for every language
        // without its own table.
        links.put("en",enUrls);



        HashMap<String, String> frUrls=new HashMap<String, String>();
        frUrls.put("about_us","https://fr.vendor.example/recovery/android-data-recovery.htm");
        frUrls.put("about_anytrans","https://fr.vendor.example/recovery/android-data-recovery.htm");
        frUrls.put("contact_us","https://my.vendor.example/support/create_ticket.php");
        frUrls.put("faq","https://www.vendor.example/faq/recovery-for-android-faqs.htm");
        frUrls.put("guide","https://fr.vendor.example/guide/recovery-for-android/comment-commencer.htm");


        links.put("fr",frUrls);



        HashMap<String, String> arUrls=new HashMap<String, String>();
        arUrls.put("about_us","https://ar.vendor.example/recovery/android-data-recovery.htm");
        arUrls.put("about_anytrans","https://ar.vendor.example/recovery/android-data-recovery.htm");
        arUrls.put("contact_us","https://my.vendor.example/support/create_ticket.php");
        arUrls.put("faq","https://www.vendor.example/faq/recovery-for-android-faqs.htm");
        arUrls.put("guide","https://www.vendor.example/guide/recovery-for-android/get-started.htm");

        links.put("ar",arUrls);

        HashMap<String, String> deUrls=new HashMap<String, String>();
        deUrls.put("about_us","https://de.vendor.example/recovery/android-data-recovery.htm");
        deUrls.put("about_anytrans","https://de.vendor.example/recovery/android-data-recovery.htm");
        deUrls.put("contact_us","https://my.vendor.example/support/create_ticket.php");
        deUrls.put("faq","https://www.vendor.example/faq/recovery-for-android-faqs.htm");
        deUrls.put("guide","https://www.vendor.example/guide/recovery-for-android/get-started.htm");

        links.put("de",deUrls);

        HashMap<String, String> esUrls=new HashMap<String, String>();
        esUrls.put("about_us","https://es.vendor.example/recovery/android-data-recovery.htm");
        esUrls.put("about_anytrans","https://es.vendor.example/recovery/android-data-recovery.htm");
        esUrls.put("contact_us","https://my.vendor.example/support/create_ticket.php");
        esUrls.put("faq","https://www.vendor.example/faq/recovery-for-android-faqs.htm");
        esUrls.put("guide","https://www.vendor.example/guide/recovery-for-android/get-started.htm");

        links.put("es",esUrls);


        HashMap<String, String> jaUrls=new HashMap<String, String>();
        jaUrls.put("about_us","https://jp.vendor.example/recovery/android-data-recovery.htm");
        jaUrls.put("about_anytrans","https://jp.vendor.example/recovery/android-data-recovery.htm");
        jaUrls.put("contact_us","https://my.vendor.example/support/create_ticket.php");
        jaUrls.put("faq","https://jp.vendor.example/faq/recovery-for-android-faqs.htm");
        jaUrls.put("guide","https://jp.vendor.example/guide/recovery-for-android/get-started.htm");

        links.put("ja",jaUrls);

    }

    /**
     * Example: GetLink("it", "faq") finds no "it" table, switches to "en" and returns its faq
     * link. GetLink("fr", "news") finds no "news" key, so it logs and returns the French about_us
     * link. A null language or menu item takes the same fallbacks.
     */
    public String GetLink(String language,String menuItem){
        String url="";
        if(!links.containsKey(language)){
            language="en";
        }
        if(links.get(language).containsKey(menuItem)){
            url=links.get(language).get(menuItem);
        }
        else{
            url=links.get(language).get("about_us");
            LogMessagerUtil.WirteLog("LinksConfig", "get link default:" + url);
        }
        return url;
    }


    /**
     * The first call builds both the instance and the table; later calls return that same
     * instance.
     */
    public static LinksConfig getInstance()
    {
        if (instance == null)
        {
            instance = new LinksConfig();
            InitConfig();
        }
        return  instance;
    }

}
