// Stand-in for the Meiqia customer-service SDK's Glide image loader
// (com.meiqia.meiqiasdk.glideimageloader.GlideImageloader), written for this project; it loads nothing.
package com.meiqia.meiqiasdk.glideimageloader;

public class GlideImageloader {
}
