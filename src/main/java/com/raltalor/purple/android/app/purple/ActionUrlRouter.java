/*
 * Routes app action URLs to screens: the URI string is tested against a fixed series of patterns,
 * and the first branch that takes it opens an activity, fragment, email chooser or dialog and
 * returns true, while false means no branch handled it. On construction the router registers
 * itself both for activity lifecycle callbacks and with the action URL manager. The lifecycle
 * callbacks keep the foreground activity in a shared field, which the branches read for a context
 * or a fragment host. The feedback and dynamic resource branches return at once and finish their
 * work later on the main thread.
 */
package com.raltalor.purple.android.app.purple;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlHandlers;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ToolbarActivity;
import com.raltalor.purple.android.app.purple.about.AppInfoActivity;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarksFragment;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivity;
import com.raltalor.purple.android.app.purple.json.EmailRecipients;
import com.raltalor.purple.android.app.purple.json.MainModule;
import com.raltalor.purple.android.app.purple.onboarding.HtmlOnboardingFragment;
import com.raltalor.purple.android.app.purple.settings.SettingsActivity;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.commons.util.ActivityUtils;
import com.raltalor.purple.android.commons.util.UrlUtils;
import com.raltalor.purple.android.commons.view.webview.DisplayMode;
import com.raltalor.purple.android.kiosk.purple.DialErrorDialogFragment;

import java.util.List;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionUrlRouter
  implements Application.ActivityLifecycleCallbacks, ActionUrlHandler
{
  private static final Logger LOG = LoggerFactory.getLogger(ActionUrlRouter.class);
  
  /**
   * Last activity started or resumed, cleared when that same activity stops; null between
   * activities or while no activity is started.
   */
  private Activity currentActivity;
  
  private final Application application;
  
  private final AppConfig config;
  private final ResourceManager status;
  /**
   * Supplies the feedback config, subject and body that the feedback branch zips together.
   */
  private final MainModule feedbackSource;
  
  /**
   * Registration happens here, so building a router is enough for it to receive action URLs and
   * lifecycle events; each instance built registers separately.
   */
  public ActionUrlRouter(Application application, ActionUrlManager actionUrlManager, AppConfig config, ResourceManager status, MainModule feedbackSource)
  {
    this.application = application;
    this.config = config;
    this.status = status;
    this.feedbackSource = feedbackSource;
    application.registerActivityLifecycleCallbacks(this);
    actionUrlManager.addActionUrlHandler(this);
  }
  
  @Override
  @SuppressLint({"CheckResult"})
  public boolean handleActionUrl(final ActionUrl actionUrl)
  {
    // Read once at entry and may be null when no activity is started. The mail and dial branches
    // are skipped without it; the other branches that use it pass it on as is.
    final Activity context = currentActivity;
    final Uri uri = actionUrl.getUri();
    String event = uri.toString();
    
    // Both matchers are built before any branch runs, but the dynamic resource one is only checked
    // in the last branch, so every earlier pattern takes precedence over it.
    Matcher appLinkMatcher = DYNAMIC_RESOURCE_PATTERN.matcher(event);
    Matcher appOpenMatcher = OPEN_URL_PATTERN.matcher(event);
    // Branch order matters: a later pattern is only tried when earlier ones did not match or their
    // branch fell through without returning.
    if (IN_APP_BROWSER_PATTERN.matcher(event).matches())
    {
      String url = event;
      
      // The whole action URL string is handed to the browser, not a group taken from it.
      Intent createIntent = InAppBrowserActivity.createIntent(application, url, null, true, true, true, false);
      if (currentActivity != null)
      {
        ActivityUtils.startActivity(currentActivity, createIntent);
      }
      else
      {
        // Without a current activity the intent is started from the application instead, after
        // this flag is added to it.
        createIntent.addFlags(268435456);
        application.startActivity(createIntent);
      }
      return true;
    }
    if (appOpenMatcher.matches())
    {
      try
      {
        // Group 1 of the pattern holds the target, percent-decoded here, so a%20b becomes "a b".
        String resource = Uri.decode(appOpenMatcher.group(1));
        // With no current activity nothing is opened and control falls through to the later checks
        // instead of returning.
        if (currentActivity != null)
        {
          ActivityUtils.openUrl(currentActivity, resource);
          return true;
        }
      }
      catch (ActivityNotFoundException e)
      {
        LOG.warn("Could not open action uri: {}", e.getMessage());
        return false;
      }
    }
    if (MailTo.isMailTo(event) && context != null) {
      try
      {
        // Each part of the mailto URI that comes back empty is left off the share builder.
        MailtoParser mailToParams = new MailtoParser(uri);
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(context);
        builder.setType("message/rfc822");
        String to = mailToParams.getTo();
        if (!TextUtils.isEmpty(to)) {
          builder.addEmailTo(to);
        }
        String bcc = mailToParams.getBcc();
        if (!TextUtils.isEmpty(bcc)) {
          builder.addEmailBcc(bcc);
        }
        String cc = mailToParams.getCc();
        if (!TextUtils.isEmpty(cc)) {
          builder.addEmailCc(cc);
        }
        String subject = mailToParams.getSubject();
        if (!TextUtils.isEmpty(subject)) {
          builder.setSubject(subject);
        }
        String body = mailToParams.getBody();
        if (!TextUtils.isEmpty(body)) {
          // turn escaped "\n" sequences into real line breaks
          builder.setText(body.replace("\\n", "\n"));
        }
        builder.startChooser();
        return true;
      }
      catch (ActivityNotFoundException e)
      {
        LOG.warn("No email app found {}", e.getMessage());
        // After the toast the method falls through to the remaining checks rather than returning.
        Toast.makeText(context, "No email app found", Toast.LENGTH_LONG).show();
      }
    }
    if (DIAL_PATTERN.matcher(event).matches() && context != null) {
      try
      {
        Intent dialIntent = new Intent("android.intent.action.DIAL", uri);
        context.startActivity(dialIntent);
        return true;
      }
      catch (ActivityNotFoundException e)
      {
        LOG.warn("No phone app found {}", e.getMessage());
        
        // openFragment throws IllegalStateException unless the current activity is a
        // ToolbarActivity; otherwise the error dialog becomes the content fragment and control
        // falls through.
        openFragment(DialErrorDialogFragment.newInstance());
      }
    }
    if (COMPOSER_CONNECT_PATTERN.matcher(event).matches()) {
      // When disabled the URL is reported as unhandled, so no later branch sees it.
      if (config.isComposerConnectEnabled())
      {
        Intent createStartIntent = ComposerConnectActivity.createStartIntent(context);
        
        ActivityUtils.startActivity(context, createStartIntent);
        
        return true;
      }
      LOG.warn("Not allowed to open composer connect");
      return false;
    }
    // Manager connect URLs are refused and logged here, which also keeps them from reaching any
    // later pattern.
    if (MANAGER_CONNECT_PATTERN.matcher(event).matches())
    {
      LOG.warn("Not allowed to open manager connect");
      return false;
    }
    if (BOOKMARKS_PATTERN.matcher(event).matches())
    {
      BookmarksFragment bookmarksFragment = BookmarksFragment.newInstance();
      
      openFragment(bookmarksFragment);
      return true;
    }
    if (ONBOARDING_PATTERN.matcher(event).matches())
    {
      // Onboarding opens only when it is enabled and an onboarding URL is configured; otherwise
      // the URL is reported as unhandled.
      if ((config.isOnboardingEnabled()) && (!TextUtils.isEmpty(config.getOnboardingUrl())))
      {
        Fragment htmlOnboardingFragment = HtmlOnboardingFragment.newInstance(true);
        
        openFragment(htmlOnboardingFragment);
        return true;
      }
      return false;
    }
    if (SETTINGS_PATTERN.matcher(event).matches())
    {
      Intent createStartIntent = SettingsActivity.createStartIntent(context);
      
      ActivityUtils.startActivity(context, createStartIntent);
      
      return true;
    }
    if (APP_INFO_PATTERN.matcher(event).matches())
    {
      Intent create = AppInfoActivity.createStartIntent(context);
      
      ActivityUtils.startActivity(context, create);
      
      return true;
    }
    if (FEEDBACK_PATTERN.matcher(event).matches()) {
      if (config.isFeedbackEmailEnabled())
      {
        // zip combines the first emission of each of the three sources; subscribing on the io
        // scheduler keeps that work off the main thread, and startChooser runs on the main thread.
        // True is returned before the chooser appears, and a failure in any source is only logged.
        io.reactivex.Observable.zip(feedbackSource.getFeedbackConfig(), feedbackSource.getFeedbackSubject(), feedbackSource.getFeedbackBody(), (feedbackConfig, subject, body) -> {
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(context);
            
            builder.setType("message/rfc822");
            
            EmailRecipients recipients = feedbackConfig.getEmailRecipients();
            
            // Recipient lists are copied into String arrays because the builder's add methods take
            // arrays.
            List toRecipients = recipients.getTo();
            builder.addEmailTo((String[])toRecipients.toArray(new String[toRecipients.size()]));
            
            List ccRecipients = recipients.getCc();
            builder.addEmailCc((String[])ccRecipients.toArray(new String[ccRecipients.size()]));
            
            List bccRecipients = recipients.getBcc();
            builder.addEmailBcc((String[])bccRecipients.toArray(new String[bccRecipients.size()]));
            
            builder.setChooserTitle(R.string.send_feedback_android);
            builder.setSubject(subject);
            builder.setText(body);
            
            return builder;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(ShareCompat.IntentBuilder::startChooser,
            throwable -> LOG.warn("Could not create share intent chooser: {}", throwable.getMessage()));
        
        return true;
      }
      LOG.debug("Ignored feedback email action url, feedback emails are disabled");
      return false;
    }
    if (appLinkMatcher.matches())
    {
      // The resource name is the path minus the prefix, so /resource/dynamic/news gives news; a
      // path without that prefix is used unchanged.
      String name = kotlin.text.StringsKt.removePrefix(uri.getPath(), (CharSequence)"/resource/dynamic/");
      String title = (String)actionUrl.getParameters().get("label");
      // Query defaults are embedded display, title bar shown, controls hidden and status bar not
      // forced. parseBoolean reads any value other than true, ignoring case, as false, so
      // title_bar=no hides the title bar.
      String displayModeValue = UrlUtils.getQueryParameter(uri, "display_mode", DisplayMode.EMBEDDED.toString());
      boolean showTitleBar = Boolean.parseBoolean(UrlUtils.getQueryParameter(uri, "title_bar", "true"));
      boolean showControls = Boolean.parseBoolean(UrlUtils.getQueryParameter(uri, "controls", "false"));
      boolean forceStatusBar = Boolean.parseBoolean(UrlUtils.getQueryParameter(uri, "force_status_bar", "false"));
      // The status bar shows when either flag is set: title_bar=false&force_status_bar=true gives
      // true, while title_bar=false alone gives false.
      boolean showStatusBarIfTitleBarGone = (showTitleBar) || (forceStatusBar);
      DisplayMode instance = DisplayMode.parse(displayModeValue);
      // An unknown name shows the load-failed dialog instead; both paths return true, before any
      // download finishes.
      if (status.hasResource(name))
      {
        status.downloadFont(name).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(file -> {
            Uri alternative = Uri.parse(String.format("%s%s", "file://", file.getAbsolutePath()));
            Uri displayUri = alternative.buildUpon().encodedQuery(uri.getEncodedQuery()).encodedFragment(uri.getEncodedFragment()).build();
            String uriString = displayUri.toString();
            // Embedded mode replaces the content fragment of the current ToolbarActivity; any
            // other mode starts a browser activity from whichever activity is current when the
            // download completes, not the one read at entry.
            if (instance == DisplayMode.EMBEDDED)
            {
              Fragment webFragment = InAppBrowserFragment.newInstance(uriString, title, showTitleBar, showStatusBarIfTitleBarGone, showControls, false);
              
              openFragment(webFragment);
            }
            else
            {
              Intent browserIntent = InAppBrowserActivity.createIntent(currentActivity, uriString, title, showTitleBar, showStatusBarIfTitleBarGone, showControls, false);
              
              currentActivity.startActivity(browserIntent);
            }
        }, error -> LOG.error("Error loading dynamic html file: {}", error.getMessage(), error));
      }
      else
      {
        Fragment loadFailedDialog = LoadFailedDialogFragment.newInstance();
        openFragment(loadFailedDialog);
      }
      return true;
    }
    return false;
  }
  
  @Override
  public boolean handleActionUrl(Uri actionUri)
  {
    // The Uri form is passed to ActionUrlHandlers together with this router as the handler.
    return ActionUrlHandlers.handleUri(this, actionUri);
  }
  
  /**
   * Fragments can only be shown inside a ToolbarActivity; with any other current activity, or
   * none, this throws instead of silently dropping the fragment.
   */
  protected void openFragment(Fragment fragment)
  {
    if ((currentActivity instanceof ToolbarActivity)) {
      ((ToolbarActivity)currentActivity).setContentFragment(fragment);
    } else {
      throw new IllegalStateException("Cannot open fragment in unknown activity");
    }
  }
  
  @Override
  public void onActivityStarted(Activity activity)
  {
    // Both started and resumed set the field, so the foreground activity is known from its start
    // onward.
    currentActivity = activity;
  }
  
  @Override
  public void onActivityResumed(Activity activity)
  {
    currentActivity = activity;
  }
  
  @Override
  public void onActivityStopped(Activity activity)
  {
    // Only clears when the stopping activity is still the tracked one: the next activity starts
    // before the previous one stops, so clearing unconditionally would lose the new activity.
    if (currentActivity == activity) {
      currentActivity = null;
    }
  }
  
  /**
   * The remaining lifecycle events do not affect routing.
   */
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
  
  @Override
  public void onActivityPaused(Activity activity) {}
  
  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
  
  @Override
  public void onActivityDestroyed(Activity activity) {}
}
