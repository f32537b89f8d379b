package com.priberix.partner.framework.permission
