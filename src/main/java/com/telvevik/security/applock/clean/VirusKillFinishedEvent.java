package com.telvevik.security.applock.clean;

// Posted when the virus kill result is shown, so the scanning page can close
public class VirusKillFinishedEvent {
}
