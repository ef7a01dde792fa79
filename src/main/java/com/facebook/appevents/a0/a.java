/*
 * Loads a JSON object of per-task entries, from d.a() or, when that returns null, from the text
 * stored under "models" in d.b. Each entry is converted with d.b(...) and every non-null result is
 * put into d.a under its task key. It then requests feature checks for SUGGEST_EVENT and
 * DATA_DETECTION_ADDRESS through callbacks b and c, which read those entries back from d.a.
 */
package com.facebook.appevents.a0;

import com.facebook.appevents.ml.Model;
import com.facebook.internal.FeatureManager;
import com.facebook.internal.Utility;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class a implements Runnable {
    @Override
    public void run() {
        try {
            JSONObject j = d.a();
            if (j != null) {
                // 将获取到的数据缓存 防止下次无法获取结果
                d.b.edit().putString("models",j.toString()).apply();
            } else {
                // 使用缓存中的数据
                String modelsStr = d.b.getString("models", "");
                // If the stored text is not a JSON object, this constructor throws and the outer
                // catch ends the run with no entry loaded and no feature check requested.
                j = new JSONObject(modelsStr);
            }
            Iterator<String> keys = j.keys();

            try {
                // A JSONException on any entry stops the loop at that key: entries put earlier
                // stay in d.a, later keys are skipped, and the feature checks below still run.
                while (keys.hasNext()) {
                    String task = keys.next();
                    JSONObject model = j.getJSONObject(task);
                    Model m = d.b(model);
                    if (m == null) {
                        continue;
                    }

                    d.a.put(task, m);
                }
            } catch (JSONException ignored) {
            }
            if (d.a.containsKey("SUGGEST_EVENT")) {
                Locale locale = Utility.getResourceLocale();
                // A null locale is allowed through; otherwise the language code must contain "en"
                // before the SuggestedEvents check is requested.
                if (locale == null || locale.getLanguage().contains("en")) {
                    FeatureManager.checkFeature(FeatureManager.Feature.SuggestedEvents, new b());
                }
            }

            if (d.a.containsKey("DATA_DETECTION_ADDRESS")) {
                FeatureManager.checkFeature(FeatureManager.Feature.PIIFiltering, new c());
            }
        } catch (Exception ignored) {
        }
    }
}
