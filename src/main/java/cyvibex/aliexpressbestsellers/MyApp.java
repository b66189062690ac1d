/*
 * Activates Yandex Metrica analytics with an API key at application start, then enables automatic
 * tracking of activity lifecycle events.
 */
package cyvibex.aliexpressbestsellers;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        YandexMetrica.activate(getApplicationContext(), "YOUR_METRICA_API_KEY");
        YandexMetrica.enableActivityAutoTracking(this);
    }

}
