package io.dcloud.uni_modules.dsUploader;

public final class R {
  private R(){}
}
