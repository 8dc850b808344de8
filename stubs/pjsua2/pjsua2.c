/*
 * Stand-in for the native pjsua2 SIP library (libpjsua2.so). The Java stand-in classes in
 * stubs/pjsua2/org/pjsip/pjsua2 have no native methods; this empty library only lets
 * MyApp's System.loadLibrary("pjsua2") succeed.
 */
