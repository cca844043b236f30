/*
 * Merges the base and contamination endpoint sets into one client-facing interface.
 */
package com.norvolin.contamination.network.services;

import com.norvolin.contamination.core.network.services.BaseService;

public interface ContaminationAPI extends BaseService, ContaminationService {
}
