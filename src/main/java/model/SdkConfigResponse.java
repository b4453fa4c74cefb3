package model;

/** The config API answer: "code" and a "data" object holding sdkStartupConfig. */
public class SdkConfigResponse extends JsonModel {
}
