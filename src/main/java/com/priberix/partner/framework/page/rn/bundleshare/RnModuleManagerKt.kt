package com.priberix.partner.framework.page.rn.bundleshare
