package com.ixtavio.mobad.ad.report;

/**
 * Reports an ad source's load and show events (bidding.BiddingReporter). The loaders of this part
 * only hand it on.
 */
public interface AdReporter {
}
