// Stand-in for the Firebase SDK (not served by any registry here): the entry point that the
// analytics, crashlytics and remote config stand-ins hang on.
package com.google.firebase

object Firebase
