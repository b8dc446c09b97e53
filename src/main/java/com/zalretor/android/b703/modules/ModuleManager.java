/*
 * Holds one process-wide ModuleManager, built through Singleton2 on the first getInstance, which
 * owns the app's modules. init stores the application context and then creates ConfigModule and
 * ReportModule with it, so the module list stays empty until init runs. Calling init a second time
 * appends a second pair of modules.
 */
package com.zalretor.android.b703.modules;

import android.content.Context;

import com.zalretor.android.b703.modules.config.ConfigModule;
import com.zalretor.android.b703.modules.report.ReportModule;
import com.zalretor.android.logging.Singleton2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ModuleManager {

  private static final Singleton2<ModuleManager> singleton = new Singleton2<ModuleManager>() {
    @Override protected ModuleManager create() {
      return createInstance();
    }

    protected ModuleManager createInstance() {
      return new ModuleManager();
    }
  };

  private ModuleManager() {}
  public static ModuleManager getInstance() {
    return singleton.get();
  }

  private Context appContext;
  /**
   * Starts with room for five modules; only two are added per init.
   */
  private final List<BaseModule> modules = new ArrayList<>(5);
  private final JSONObject settings = new JSONObject();

  public void init(Context context) {
    appContext = context.getApplicationContext();
    registerModules();
  }

  private void registerModules() {
    modules.add(new ConfigModule(appContext));
    modules.add(new ReportModule(appContext));
  }

  /**
   * key is not read; nothing in this class writes settings, so this returns "{}".
   */
  public String getSettingsString(String key) {
    return settings.toString();
  }

}
