// Stand-in for the legacy ad SDK's ad request, which no registry serves.
package com.google.ads;

public class AdRequest {
}
