// Stand-in for the coolerfall Android-HttpDownloadManager library: the order in which waiting
// downloads start.
package com.coolerfall.download;

public enum Priority {
    LOW,
    NORMAL,
    HIGH
}
