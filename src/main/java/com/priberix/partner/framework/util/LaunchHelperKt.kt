package com.priberix.partner.framework.util
