/*
 * Turns device state, wearing time, activity log and remote control data into event reports,
 * serializes them with Jackson and adds them to the EventQueue; update() then sends the queue
 * through a RequestSender. Every public method posts its work to the one HandlerThread created in
 * the constructor, so the listener list, uploaderUrl and requestSender are touched only on that
 * thread and the work runs in call order. Each report carries the identification map built at
 * construction, a context listing the paired devices and the end user timezone, and one Event.
 * After each enqueue or send, listeners learn whether the queue is empty, along with any error.
 */
package com.galvemex.distancesupport.manager.upload;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galvemex.distancesupport.common.error.MyPhonakError;
import com.galvemex.distancesupport.manager.upload.eventreport.Action;
import com.galvemex.distancesupport.manager.upload.eventreport.ActivityLog;
import com.galvemex.distancesupport.manager.upload.eventreport.Category;
import com.galvemex.distancesupport.manager.upload.eventreport.EndUser;
import com.galvemex.distancesupport.manager.upload.eventreport.Event;
import com.galvemex.distancesupport.manager.upload.eventreport.EventReport;
import com.galvemex.distancesupport.manager.upload.eventreport.Hi;
import com.galvemex.distancesupport.manager.upload.eventreport.HiState;
import com.galvemex.distancesupport.manager.upload.eventreport.HiVersion;
import com.galvemex.distancesupport.manager.upload.eventreport.Side;
import com.galvemex.distancesupport.manager.upload.eventreport.WearingTime;
import com.galvemex.distancesupport.manager.uploader.UploadManager;
import com.galvemex.distancesupport.manager.uploader.UploadManagerListener;
import com.galvemex.remotesupport.common.dto.DeviceFittingSide;
import com.galvemex.remotesupport.common.dto.PairedDevice;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UploadManagerDS implements UploadManager {

  private static final String TAG = UploadManagerDS.class.getSimpleName();

  private static final String DEVICE_OS = "Android";
  private static final String MAIN_BRAND = "Phonak";
  private static final String UNKNOWN_HI_PROPERTY = "unknown";

  private static final String EXPLORATION_PERIODE_TASK_ID = "ExplorationPeriodTaskId";
  private static final String HEARING_DIARY_FEEDBACK_ID = "HearingDiaryFeedbackId";

  /**
   * Content type version given to every InternalEvent this class queues.
   */
  private static final String EVENT_REPORT_VERSION = "1.0.4";

  // Reference to the android context
  private Context context;

  // the queue manager handling the offline caching
  private EventQueue eventQueue;

  // manager listener
  private List<UploadManagerListener> listeners;

  // handler of the upload thread
  private Handler handler;

  // Uploader url
  private String uploaderUrl;

  // content data
  private EndUser endUser;
  /**
   * Base identification shared by all reports; logEvent clones it for each report, so per-report
   * ids never land here.
   */
  private HashMap<String, String> identification;

  // ObjectMapper instance to serialize the event reports
  private ObjectMapper mapper;

  // request sender handling retry
  private RequestSender requestSender;

  /**
   * productId holds ';'-separated parts: "A;B" gives hi type A and image version B. Without a ';'
   * the image version is reported as unknown. Any side other than LEFT is reported as RIGHT.
   */
  private static Hi[] createHiInfo(PairedDevice[] pairedDevicesList) {
    Hi[] hiArray = new Hi[pairedDevicesList.length];
    int index = 0;
    for (PairedDevice pairedDevice : pairedDevicesList) {
      Hi hi = new Hi();
      HiVersion hiVersion = new HiVersion();

      // The product id is split as is; e.g. "T1;V2;X" gives type T1 and image version V2, and the
      // rest is ignored.
      String[] productId = pairedDevice.getProductId().split(";");
      hiVersion.setHiType(productId[0]);
      hiVersion.setImageVersion(productId.length > 1 ? productId[1] : UNKNOWN_HI_PROPERTY);
      hi.setHiVersion(hiVersion);

      hi.setSerialNumber(pairedDevice.getSerialNumber());
      hi.setMainBrand(MAIN_BRAND);

      hi.setFittingSide(pairedDevice.getSide() == DeviceFittingSide.LEFT ? Side.LEFT : Side.RIGHT);

      // Fields that PairedDevice does not supply are set to the unknown marker rather than left
      // null, so the NON_NULL mapper still writes them.
      hi.setProductName(UNKNOWN_HI_PROPERTY);
      hi.setBatteryType(UNKNOWN_HI_PROPERTY);
      hi.setDeviceOptions(new String[]{});
      hi.setDeviceType(UNKNOWN_HI_PROPERTY);
      hi.setHardwarePlatform(UNKNOWN_HI_PROPERTY);
      hi.setPriceLevel(UNKNOWN_HI_PROPERTY);
      hi.setPrivateLabel(-1L);
      hiArray[index] = hi;
      index++;
    }

    return hiArray;
  }

  private static Event createEvent(Category category, Action action, Object[] payloadArray) {
    Event event = new Event();
    event.setCategory(category);
    event.setAction(action);
    // The timestamp records when the data was enqueued, not when it is later sent.
    event.setTriggeredOn(TimestampFormatter.getDateTimeNowAsString());
    event.setPayload(payloadArray);
    return event;
  }

  /**
   * Gives the protocol, then "://", then the authority (host and any port). The path, e.g.
   * /api/events, is left for getRelativeUrl, and both drop any query string.
   */
  private static String getBaseUrl(String url) throws MalformedURLException {
    final URL uri = new URL(url);
    return uri.getProtocol() + "://" + uri.getAuthority();
  }

  private static String getRelativeUrl(String url) throws MalformedURLException {
    final URL uri = new URL(url);
    return uri.getPath();
  }

  /**
   * The handler thread starts here and serves every later call; identification and end user data
   * are fixed at construction.
   */
  public UploadManagerDS(Context context, String sessionId, EventQueue eventQueue) {
    this.context = context;
    this.eventQueue = eventQueue;
    // init upload thread
    HandlerThread handlerThread = new HandlerThread(TAG);
    handlerThread.start();
    this.handler = new Handler(handlerThread.getLooper());
    this.listeners = new ArrayList<UploadManagerListener>();

    this.identification = new HashMap<>();

    // prepare object mapper to serialize the event reports without null values
    this.mapper = new ObjectMapper();
    this.mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

    initIdentification(sessionId);
    initEndUser();
  }

  @Override
  public void addListener(final UploadManagerListener uploadManagerListener) {
    Log.d(TAG, "addListener() called with: uploadManagerListener = [" + uploadManagerListener + "]");
    // Posted rather than added directly, so the list only changes on the handler thread; because
    // posts run in order, a listener added before an enqueue call is notified about it.
    handler.post(new Runnable() {

      @Override
      public void run() {
        listeners.add(uploadManagerListener);
      }
    });
  }

  @Override
  public void enqueue(final UploadType uploadType,
                      final String id,
                      final HiStateId hiStateId,
                      final Map<String, PairedDevice> pairedDevicesList,
                      final Map<String, String> objectsRead) {

    // Each value of objectsRead is parsed into the class matching uploadType, and all parsed
    // objects become one HI event payload. The action follows the last successful parse and starts
    // as STATE, so an empty map still queues a STATE event with an empty payload.
    handler.post(new Runnable() {
      @Override
      public void run() {

        List<Object> hiObjects = new ArrayList<>();
        MyPhonakError error = null;
        Action action = Action.STATE;

        for (String jsonString : objectsRead.values()) {
          ObjectMapper mapper = new ObjectMapper();
          switch (uploadType) {
            case HiState:
              try {
                HiState hiState = mapper.readValue(jsonString, HiState.class);
                hiObjects.add(hiState);
                action = Action.STATE;
              } catch (IOException e1) {
                e1.printStackTrace();
                Log.e(TAG, e1.getMessage());
                error = new MyPhonakError(e1.getMessage());
              }
              break;
            case WearingTime:
              try {
                WearingTime wearingTime = mapper.readValue(jsonString, WearingTime.class);
                hiObjects.add(wearingTime);
                action = Action.WEARING_TIME;
              } catch (IOException e1) {
                e1.printStackTrace();
                Log.e(TAG, e1.getMessage());
                error = new MyPhonakError(e1.getMessage());
              }
              break;
            case ActivityLog:
              try {
                ActivityLog activityLog = mapper.readValue(jsonString, ActivityLog.class);
                hiObjects.add(activityLog);
                action = Action.ACTIVITY_LOG;
              } catch (IOException e1) {
                e1.printStackTrace();
                Log.e(TAG, e1.getMessage());
                error = new MyPhonakError(e1.getMessage());
              }
              break;
            default:
              // An unsupported type is only logged and sets no error, so an event holding whatever
              // was parsed is still queued.
              Log.e(TAG, "uploadType not supported");
              break;
          }
        }

        // A single failed parse drops the whole batch; listeners then get the message of the last
        // failure.
        if (error == null) {
          Event event = createEvent(Category.HI, action, hiObjects.toArray());
          logEvent(event, id, hiStateId, createContext(pairedDevicesList));
        }

        // Listeners are told even on failure. A serialization failure inside logEvent is not
        // reported here, since error only tracks parsing.
        notifyListeners(error);
      }
    });
  }

  @Override
  public void enqueueRemoteControlEvent(final Map<String, PairedDevice> pairedDevicesList,
                                        final List<Bundle> remoteControlBundles) {

    handler.post(new Runnable() {
      @Override
      public void run() {
        List<Map<String, String>> payloadList = new ArrayList<>();
        // Each Bundle becomes one payload map from its keys to value.toString(); keys whose values
        // are null are left out.
        for (Bundle bundle : remoteControlBundles) {
          Map<String, String> item = new HashMap<>();
          for (String key : bundle.keySet()) {
            Object object = bundle.get(key);
            if (object != null) {
              item.put(key, object.toString());
            }
          }
          payloadList.add(item);
        }

        Event event = createEvent(Category.UI, Action.REMOTE_CONTROL, payloadList.toArray());
        // Remote control events carry no id, so HiStateId.NONE adds nothing to identification.
        logEvent(event, null, HiStateId.NONE, createContext(pairedDevicesList));
        notifyListeners(null);
      }
    });
  }

  @Override
  public void update(final Map<String, Object> settings, final String authenticationToken) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // The sender is rebuilt only when UPLOADER_URL changes; a missing key keeps the current
        // sender.
        String uploaderURL = (String) settings.get("UPLOADER_URL");
        if (uploaderURL != null && !uploaderURL.equals(uploaderUrl)) {

          // Stored before parsing, so a malformed URL leaves any previous sender in place and is
          // not parsed again until a different URL arrives.
          uploaderUrl = uploaderURL;

          try {
            requestSender = new RequestSender(context, false,
                    eventQueue,
                    Service.Factory.create(getBaseUrl(uploaderUrl)),
                    getRelativeUrl(uploaderUrl));
          } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
          }
        }

        MyPhonakError error = null;
        // without a valid uploader url there is no request sender to send with
        boolean successful = requestSender != null && requestSender.send(authenticationToken);
        // Failure covers a missing sender, a server answer of 500 or more and an I/O error; in
        // each case the events stay queued for the next update.
        if (!successful) {
          error = new MyPhonakError("Send to backend failed");
        }

        notifyListeners(error);
      }
    });
  }

  @Override
  public void reset() {
    // Clearing runs after any work already posted, so reports queued before reset are removed;
    // listeners are not notified.
    handler.post(new Runnable() {
      @Override
      public void run() {
        eventQueue.clear();
      }
    });
  }

  /**
   * contexts and events are added to the upload queue with the
   * {@code EventReport}.
   *
   * @param event the {@code Event} to be logged
   * @param logId requires also an identification id for special uploads.
   * @param hiStateId requires an id for the case the hi state {@code HiState} is uploaded.
   * @param context requires a context
   *                {@code com.galvemex.distancesupport.manager.upload.eventreport.Context} object as
   *                environment for the log
   */
  private void logEvent(Event event,
                        String logId,
                        HiStateId hiStateId,
                        com.galvemex.distancesupport.manager.upload.eventreport.Context context) {
    EventReport reportToUpload = new EventReport();
    reportToUpload.setEvent(event);
    reportToUpload.setContext(context);

    // Cloned so the per-report id is added only to this report, while the shared map keeps just
    // the session fields.
    HashMap<String, String> currentIdentification = (HashMap<String, String>) identification.clone();

    // Example: HEARING_DIARY_FEEDBACK_ID with logId "f7" adds HearingDiaryFeedbackId=f7 to the
    // copy; NONE adds nothing and ignores logId.
    switch (hiStateId) {
      case NONE:
        // do nothing
        break;
      case HEARING_DIARY_FEEDBACK_ID:
        currentIdentification.put(HEARING_DIARY_FEEDBACK_ID, logId);
        break;
      case EXPLORATION_PERIOD_TASK_ID:
        currentIdentification.put(EXPLORATION_PERIODE_TASK_ID, logId);
        break;
      default:
        Log.w(TAG, "Invalid case for HiStateId: " + hiStateId);
        break;
    }
    reportToUpload.setIdentification(currentIdentification);

    // A serialization or queue failure is only logged; the report is lost, and the caller's later
    // listener notification does not reflect it.
    try {
      String jsonString = mapper.writeValueAsString(reportToUpload);
      eventQueue.addEvent(new InternalEvent(
              jsonString,
              EVENT_REPORT_VERSION,
              event.getCategory(),
              event.getAction()));

    } catch (JsonProcessingException e) {
      e.printStackTrace();
      Log.e(TAG, "****Failed serializing to json " + e.toString());
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "****Failed to enter in queue " + e.toString());
    }
  }

  /**
   * Written once per instance: OS name, OS release, manufacturer plus model, default locale
   * language (e.g. en) and the given session id.
   */
  private void initIdentification(String sessionId) {
    identification.put("PhoneOS", DEVICE_OS);
    identification.put("PhoneOSVersion", Build.VERSION.RELEASE);
    identification.put("PhoneModel", Build.MANUFACTURER + " " + Build.MODEL);

    Locale locale = Locale.getDefault();
    identification.put("PhoneLang", locale.getLanguage());

    identification.put("SessionID", sessionId);
  }

  /**
   * Only the timezone is added to the end user of the context.
   */
  private void initEndUser() {
    endUser = new EndUser();
    // The offset is the last five characters of a formatted timestamp, e.g. +0100, taken once; a
    // later offset change is not picked up by this instance.
    endUser.setTimezone(TimestampFormatter.geCurrentTimeZoneAsString());
  }

  private com.galvemex.distancesupport.manager.upload.eventreport.Context createContext(
          Map<String, PairedDevice> pairedDevicesList) {
    com.galvemex.distancesupport.manager.upload.eventreport.Context context =
            new com.galvemex.distancesupport.manager.upload.eventreport.Context();
    // Every context shares the single endUser instance; device order follows the map's values()
    // order.
    context.setHi(createHiInfo(pairedDevicesList.values().toArray(new PairedDevice[]{})));
    context.setEndUser(endUser);
    return context;
  }

  private void notifyListeners(MyPhonakError error) {
    for (UploadManagerListener listener : listeners) {
      // Each listener gets whether the queue is now empty, together with the error, which is null
      // on success.
      listener.didChange(eventQueue.isQueueEmpty(), error);
    }
  }
}
