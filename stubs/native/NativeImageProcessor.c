/* Empty native library so that System.loadLibrary("NativeImageProcessor") in FeatureFaceView succeeds; the photofilters replacement in stubs/ does its pixel work in Java. */
