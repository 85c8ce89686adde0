/*
 * Dagger factory that builds ActionUrlRouter instances from five providers, taking a value from
 * each provider every time a router is created.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.json.MainModule;
import com.raltalor.purple.android.app.purple.status.ResourceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActionUrlRouterFactory
  implements Factory
{
  /**
   * Providers are only stored by the constructor; none is asked for a value until a router is
   * built.
   */
  private final Provider<Application> applicationProvider;
  private final Provider<ActionUrlManager> actionUrlManagerProvider;
  private final Provider<AppConfig> configProvider;
  private final Provider<ResourceManager> statusProvider;
  private final Provider<MainModule> feedbackSourceProvider;
  
  /**
   * get() and createActionUrlRouter() do the same work; each call makes a new router, and because
   * the router's constructor registers the instance, every call adds one more registered router.
   */
  @Override
  public Object get()
  {
    return createActionUrlRouter();
  }
  
  public ActionUrlRouterFactory(Provider<Application> applicationProvider, Provider<ActionUrlManager> actionUrlManagerProvider, Provider<AppConfig> configProvider, Provider<ResourceManager> statusProvider, Provider<MainModule> feedbackSourceProvider)
  {
    this.applicationProvider = applicationProvider;
    this.actionUrlManagerProvider = actionUrlManagerProvider;
    this.configProvider = configProvider;
    this.statusProvider = statusProvider;
    this.feedbackSourceProvider = feedbackSourceProvider;
  }
  
  public ActionUrlRouter createActionUrlRouter()
  {
    return new ActionUrlRouter(applicationProvider.get(), actionUrlManagerProvider.get(), configProvider.get(), statusProvider.get(), feedbackSourceProvider.get());
  }
  
  /**
   * Static entry point that only wraps the providers; nothing is resolved until get() or
   * createActionUrlRouter() runs.
   */
  public static ActionUrlRouterFactory create(Provider<Application> applicationProvider, Provider<ActionUrlManager> actionUrlManagerProvider, Provider<AppConfig> configProvider, Provider<ResourceManager> statusProvider, Provider<MainModule> feedbackSourceProvider)
  {
    return new ActionUrlRouterFactory(applicationProvider, actionUrlManagerProvider, configProvider, statusProvider, feedbackSourceProvider);
  }
}
